/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

public final class MIBEnv {
    public enum MIBEnvironment { preprod, integ, demo, prod, test, dev, mib_internal, undefined }
}
