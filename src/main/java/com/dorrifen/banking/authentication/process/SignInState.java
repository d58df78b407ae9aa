/*
 * Lists the results SignInOperation.run can return: success, error, or retry.
 */
package com.dorrifen.banking.authentication.process;

import com.dorrifen.banking.commons.process.State;

public enum SignInState implements State {

    SUCCESS, ERROR, RETRY
}
