/*
 * Stand-in for the ad service: the reward handed on when a rewarded ad has been watched.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
