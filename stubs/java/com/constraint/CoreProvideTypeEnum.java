/*
 * Stand-in for the SingSound speech SDK's com.constraint.CoreProvideTypeEnum (the SDK can't be had
 * here): where the engine evaluates, only the cloud service is used by the app.
 */
package com.constraint;

public enum CoreProvideTypeEnum {
    CLOUD
}
