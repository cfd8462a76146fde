/*
 * A two-value result type: Success or Fail, with no other states.
 */
package com.brirenex.kms.bridge.plugins

enum class SkuInfoState {
    Success,
    Fail,
}
