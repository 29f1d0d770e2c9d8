/*
 * Plain record for one entry under the "users" node; the public fields and the no-argument
 * constructor let the database map snapshots to and from it.
 */
package galrolia.net.whatsapp;

public class User {
    public String about;
    public String name;
    public String username;
    public String country, ImgURL;
    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }


    public User(String name, String username, String about, String country, String ImgURL) {
        this.name = name;
        this.username = username;
        this.about = about;
        this.country = country;
        this.ImgURL = ImgURL;
    }

    /**
     * Leaves about, country and ImgURL null.
     */
    public User(String name, String userName) {
        this.name = name;
        this.username = userName;
    }
}
