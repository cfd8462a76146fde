/*
 * Payment and replace-order outcome sent as "state": Success 0, Fail 1.
 */
package com.brirenex.kms.bridge.plugins

enum class PayState{
    Success,
    Fail
}
