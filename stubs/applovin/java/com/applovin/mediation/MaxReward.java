// Stand-in for the AppLovin MAX SDK: the reward of a watched rewarded ad (the callers read nothing from it).
package com.applovin.mediation;

public class MaxReward {
}
