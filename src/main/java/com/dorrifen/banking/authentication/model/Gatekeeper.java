/*
 * Holds a parsed gatekeeper response: input rules for username and password, a reference with
 * identifiers, expiry, location and a u-code id, the named operations a client may submit, and a
 * key map. Setters fill it, and annotations bind JSON names that differ from the Java names.
 * Callers look up an operation by name. getServiceFamily chooses OLB or OTP from the reference's
 * u-code id, so the reference must be set before it is called.
 */
package com.dorrifen.banking.authentication.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dorrifen.banking.UCodeId;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.ServiceFamily;

import java.net.URI;
import java.net.URISyntaxException;

@SuppressWarnings("unused")
public class Gatekeeper {
    private static final String TAG = Gatekeeper.class.getSimpleName();
    private InputRestrictions inputRestrictions;
    private Reference reference;
    private Operations operations;
    private KeyMap keymap;

    public Object getContent() {
        return null;
    }

    public InputRestrictions getInputRestrictions() {
        return inputRestrictions;
    }

    public void setInputRestrictions(InputRestrictions inputRestrictions) {
        this.inputRestrictions = inputRestrictions;
    }

    public Reference getReference() {
        return reference;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    /**
     * Compares name with each operation's name in turn, and the first match ends the loop. A null
     * name gives false without any scan.
     */
    public boolean hasOperation(String name) {
        boolean hasOperation = false;
        if (name != null) {
            for (Operation next : operations) {
                if (name.equals(next.getName())) {
                    hasOperation = true;
                    break;
                }
            }
        }
        return hasOperation;
    }

    /**
     * Same scan as hasOperation, but returns the first operation with that name, or null when none
     * matches or name is null. When two operations share a name, only the earlier one can be
     * reached.
     */
    public Operation getOperation(String name) {
        Operation returnOp = null;
        if (name != null) {
            for (Operation next : operations) {
                if (name.equals(next.getName())) {
                    returnOp = next;
                    break;
                }
            }
        }
        return returnOp;
    }

    public Operations getOperations() {
        return operations;
    }

    public void setOperations(Operations operations) {
        this.operations = operations;
    }

    public KeyMap getKeymap() {
        return keymap;
    }

    public void setKeymap(KeyMap keymap) {
        this.keymap = keymap;
    }

    /**
     * Only CUSTOMER_NOT_MIGRATED and CUSTOMER_SCHEDULED_FOR_MIGRATION give OLB. Every other id
     * gives OTP, including UNKNOWN, which a malformed code produces.
     */
    public ServiceFamily getServiceFamily() {
        switch (reference.getUCodeId()) {
            case CUSTOMER_NOT_MIGRATED:
            case CUSTOMER_SCHEDULED_FOR_MIGRATION:
                return ServiceFamily.OLB;
            default:
                return ServiceFamily.OTP;
        }
    }

    /**
     * Form fields sent with an operation. The setters do no checks, so any field may be null.
     */
    public static class Input {
        private String token;
        private String username;
        private String brand;
        private String halgm;
        private String password;
        private String newpassword;
        private String formType;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getHalgm() {
            return halgm;
        }

        public void setHalgm(String halgm) {
            this.halgm = halgm;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getNewpassword() {
            return newpassword;
        }

        public void setNewpassword(String newpassword) {
            this.newpassword = newpassword;
        }

        public String getFormType() {
            return formType;
        }

        public void setFormType(String formType) {
            this.formType = formType;
        }

    }

    /**
     * Reference data from the response. Location and uCodeId are converted from strings when set,
     * while the other fields are kept as given.
     */
    public static class Reference {
        private String guidId;
        private String expires;
        private URI location;
        private UCodeId uCodeId;
        private String performance;
        private String duration;

        public String getPerformance() {
            return performance;
        }

        public void setPerformance(String performance) {
            this.performance = performance;
        }

        public String getExpires() {
            return expires;
        }

        public void setExpires(String expires) {
            this.expires = expires;
        }

        public String getGuidId() {
            return guidId;
        }

        public void setGuidId(String guidId) {
            this.guidId = guidId;
        }

        public URI getLocation() {
            return location;
        }

        /**
         * A syntax error leaves the field unchanged, so after a single bad value hasLocation
         * returns false.
         */
        public void setLocation(String location) {
            try {
                this.location = new URI(location);
            } catch (URISyntaxException use) {
                // A malformed location is logged and left unset
                Log.warn(TAG, "Invalid Gatekeeper reference location.");
            }
        }

        public boolean hasLocation() {
            return this.getLocation() != null;
        }

        public UCodeId getUCodeId() {
            return uCodeId;
        }

        /**
         * The explicit name binds the JSON field uCodeId to this setter, which takes the code as
         * text. A value such as "12" is parsed and passed to UCodeId.forCode. Text such as "12a",
         * or null, makes parseInt throw NumberFormatException, which is logged and mapped to
         * UNKNOWN.
         */
        @JsonProperty("uCodeId")
        public void setUCodeId(String uCodeId) {
            try {
                this.uCodeId = UCodeId.forCode(Integer.parseInt(uCodeId));
            } catch (NumberFormatException nfe) {
                Log.warn(TAG, "Badly formed UCodeID: " + uCodeId, nfe);
                this.uCodeId = UCodeId.UNKNOWN;
            }
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }

    /**
     * Limits for the sign-in form. Each numeric limit is a boxed Integer and stays null when the
     * response omits it.
     */
    public static class InputRestrictions {

        private Username username;
        private Password password;

        public Username getUsername() {
            return username;
        }

        public void setUsername(Username username) {
            this.username = username;
        }

        public Password getPassword() {
            return password;
        }

        public void setPassword(Password password) {
            this.password = password;
        }

        public static class Password {
            private String pattern;
            private Integer minLength, maxLength, minAlpha, minNonAlpha, maxConsecPattern, maxConsecChars;

            public String getPattern() {
                return pattern;
            }

            public void setPattern(String pattern) {
                this.pattern = pattern;
            }

            public Integer getMinLength() {
                return minLength;
            }

            public void setMinLength(Integer minLength) {
                this.minLength = minLength;
            }

            public Integer getMaxLength() {
                return maxLength;
            }

            public void setMaxLength(Integer maxLength) {
                this.maxLength = maxLength;
            }

            public Integer getMinAlpha() {
                return minAlpha;
            }

            public void setMinAlpha(Integer minAlpha) {
                this.minAlpha = minAlpha;
            }

            public Integer getMinNonAlpha() {
                return minNonAlpha;
            }

            public void setMinNonAlpha(Integer minNonAlpha) {
                this.minNonAlpha = minNonAlpha;
            }

            /**
             * getMinNum and setMinNum read and write the same field as minNonAlpha, so whichever
             * setter runs last wins. For example, JSON with minNonAlpha 2 followed by minNum 1
             * leaves both getters returning 1.
             */
            public Integer getMinNum() {
                return minNonAlpha;
            }

            public void setMinNum(Integer minNum) {
                this.minNonAlpha = minNum;
            }

            public Integer getMaxConsecPattern() {
                return maxConsecPattern;
            }

            public void setMaxConsecPattern(Integer maxConsecPattern) {
                this.maxConsecPattern = maxConsecPattern;
            }

            public Integer getMaxConsecChars() {
                return maxConsecChars;
            }

            public void setMaxConsecChars(Integer maxConsecChars) {
                this.maxConsecChars = maxConsecChars;
            }
        }

        /**
         * Username limits: a pattern string plus optional minimum and maximum lengths.
         */
        public static class Username {
            private String pattern;
            private Integer minLength, maxLength;

            public String getPattern() {
                return pattern;
            }

            public void setPattern(String pattern) {
                this.pattern = pattern;
            }

            public Integer getMinLength() {
                return minLength;
            }

            public void setMinLength(Integer minLength) {
                this.minLength = minLength;
            }

            public Integer getMaxLength() {
                return maxLength;
            }

            public void setMaxLength(Integer maxLength) {
                this.maxLength = maxLength;
            }
        }
    }
}
