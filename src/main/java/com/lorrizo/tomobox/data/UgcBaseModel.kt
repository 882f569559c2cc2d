package com.lorrizo.tomobox.data

/** Base of the data models; T is the remote service interface the model talks to. */
abstract class UgcBaseModel<T> {
    abstract fun createApiStores(): Class<T>
}
