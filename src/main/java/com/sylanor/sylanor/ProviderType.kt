package com.sylanor.sylanor

//Types of providers
 enum class ProviderType {
    /**
     * Constant order sets ordinal() values, so reordering changes them.
     */
    BASIC,
    GOOGLE,
    FACEBOOK
}
