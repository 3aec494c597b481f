package com.app.devlib.base;

import java.io.Serializable;

/**
 * Common parent of the beans. Serializable, so a bean can travel in an Intent extra.
 */
public class BaseBean implements Serializable {
}
