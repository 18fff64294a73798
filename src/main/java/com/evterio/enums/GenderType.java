package com.evterio.enums;

/**
 * The ordinal is what is stored and sent: 0 not set, 1 female, 2 male. Keep the order.
 */
public enum GenderType
{
    UNKNOWN,
    FEMALE,
    MALE
}
