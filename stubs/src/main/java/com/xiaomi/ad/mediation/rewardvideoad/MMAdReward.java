/*
 * Stand-in for the Xiaomi ad mediation SDK's reward of a watched video (the ad service is not rebuilt).
 */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
