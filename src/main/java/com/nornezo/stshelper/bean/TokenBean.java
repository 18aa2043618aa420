package com.nornezo.stshelper.bean;

/**
 * The AssumeRole answer: {"Credentials":{...}}.
 */
public class TokenBean {
    public CredentialsBean Credentials;
}
