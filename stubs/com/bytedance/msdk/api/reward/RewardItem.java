// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.reward;

/** The reward that a watched reward video grants. */
public class RewardItem {
}
