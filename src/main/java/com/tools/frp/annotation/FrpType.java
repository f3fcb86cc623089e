/*
 * Annotation with no members, placed on the service field that holds 0 for frpc and 1 for frps.
 */
package com.tools.frp.annotation;

public @interface FrpType {
}
