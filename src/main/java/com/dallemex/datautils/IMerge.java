/*
 * Request objects passed through DataManager implement this; xml() supplies each one's string
 * form.
 */
package com.dallemex.datautils;

public interface IMerge {
    String xml();
}
