/*
 * Holds a character-to-index table and the string malgm. It rewrites a password by replacing each
 * character with the malgm character at that character's mapped index.
 */
package com.dorrifen.banking.authentication.model;

public class KeyMap {

    private Keys keys;
    private String halgm;
    private String malgm;

    public Keys getKeys() {
        return keys;
    }

    public void setKeys(Keys keys) {
        this.keys = keys;
    }

    public String getHalgm() {
        return halgm;
    }

    public void setHalgm(String halgm) {
        this.halgm = halgm;
    }

    public String getMalgm() {
        return malgm;
    }

    public void setMalgm(String malgm) {
        this.malgm = malgm;
    }

    /**
     * Example: with A mapped to 2, B mapped to 0 and malgm "xyz", "ab" becomes "zx", because
     * lookups ignore case. An unmapped character unboxes null and throws NullPointerException.
     */
    public String transformPassword(String password){
        StringBuilder transformedPassword = new StringBuilder();
        for(char c:password.toCharArray()){
            int key = keys.getKey(c);
            transformedPassword.append(malgm.charAt(key));
        }

        return transformedPassword.toString();
    }

}
