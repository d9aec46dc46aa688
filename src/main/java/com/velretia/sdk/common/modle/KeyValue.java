/*
 * Holds one string key and value, built through the nested Builder, whose chained setters return
 * the builder before build copies both fields into a new KeyValue.
 */
package com.velretia.sdk.common.modle;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(Builder builder){
        key = builder.key;
        value = builder.value;
    };

    public static class Builder{

        /**
         * Both default to empty strings, so an unset side is never null.
         */
        private String key = "";
        private String value = "";

        public Builder setKey(String key){
            this.key = key;
            return this;
        }
        public Builder setValue(String value){
            this.value = value;
            return this;
        }

        public KeyValue build(){
            return new KeyValue(this);
        }

    }
}
