package com.valrarex.catalog;

import io.protostuff.Schema;

/**
 * The members of protostuff's Schema that only name a message or its fields, shared by the
 * catalog's schemas: the binary format reads and writes fields by number, so no field has a name.
 */
interface MessageSchema<T> extends Schema<T> {
    @SuppressWarnings("unchecked")
    default Class<? super T> typeClass() {
        // The class comes from calling newMessage, so each call makes a new instance.
        return (Class<? super T>) newMessage().getClass();
    }

    default String messageName() {
        return typeClass().getSimpleName();
    }

    default String messageFullName() {
        return typeClass().getName();
    }

    /**
     * No field names exist: every number gives null and every name gives 0, which is no field.
     */
    default String getFieldName(int number) {
        return null;
    }

    default int getFieldNumber(String name) {
        return 0;
    }
}
