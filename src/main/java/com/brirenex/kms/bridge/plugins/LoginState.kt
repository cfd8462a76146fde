/*
 * Login outcome whose ordinal is sent as "state": Success 0, Fail 1.
 */
package com.brirenex.kms.bridge.plugins

enum class LoginState{
    Success,
    Fail
}
