/*
 * A ResultBase subtype that adds no fields or methods of its own.
 */
package com.lanlevan.f4_plus_sdk.enitity;

public class ResultWithParam extends ResultBase {
}
