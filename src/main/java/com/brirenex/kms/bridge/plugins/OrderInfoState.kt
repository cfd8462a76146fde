/*
 * Two-value outcome whose ordinals are Success 0 and Fail 1.
 */
package com.brirenex.kms.bridge.plugins

enum class OrderInfoState{
    Success,
    Fail
}
