/*
 * Empty abstract base type that OTPAccount extends; declares no members.
 */
package com.dorrifen.banking.accounts.model;

public abstract class Account {

}
