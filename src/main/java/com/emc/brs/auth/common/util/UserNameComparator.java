package com.emc.brs.auth.common.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * User names compare without regard to case; null sorts first.
 */
public class UserNameComparator implements Comparator<String>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(String first, String second) {
        return Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(first, second);
    }
}
