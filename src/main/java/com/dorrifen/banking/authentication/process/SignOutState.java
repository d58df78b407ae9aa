/*
 * Holds the single sign-out result; SignOutOperation returns SUCCESS on every path.
 */
package com.dorrifen.banking.authentication.process;

import com.dorrifen.banking.commons.process.State;

public enum SignOutState implements State {

    SUCCESS
}
