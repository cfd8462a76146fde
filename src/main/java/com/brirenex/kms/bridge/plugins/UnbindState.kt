package com.brirenex.kms.bridge.plugins

enum class UnbindState {
    Success,
    Fail,
}
