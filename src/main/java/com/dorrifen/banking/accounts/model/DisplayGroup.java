/*
 * Empty abstract base type that OTPDisplayGroup extends; declares no members.
 */
package com.dorrifen.banking.accounts.model;

public abstract class DisplayGroup {

}
