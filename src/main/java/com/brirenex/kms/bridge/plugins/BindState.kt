/*
 * Enumerates exactly two outcomes, Success and Fail.
 */
package com.brirenex.kms.bridge.plugins

enum class BindState {
    Success,
    Fail
}
