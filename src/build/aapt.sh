#!/usr/bin/env bash
# Unpacks the aars that Maven copied to <target>/aars/<scope>, puts their classes beside the app's
# (the test-scope ones beside the tests'), and runs Debian's aapt once: R for the app and for each
# library package, the compiled resources, and the test_config.properties through which Robolectric
# finds them.
set -eu
shopt -s nullglob
target=$1
res=()
packages=()
# unpack <aar> <classes folder>: the aar into a folder beside it, its classes.jar into the other
unpack() {
    dir=${1%.aar}
    rm -rf "$dir"
    mkdir -p "$dir" "$2"
    (cd "$dir" && jar xf "$1")
    (cd "$2" && jar xf "$dir/classes.jar")
}
for aar in "$target"/aars/test/*.aar; do
    unpack "$aar" "$target/test-classes"
done
for aar in "$target"/aars/compile/*.aar; do
    unpack "$aar" "$target/classes"
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=galrolia.net.whatsapp
PROPERTIES
