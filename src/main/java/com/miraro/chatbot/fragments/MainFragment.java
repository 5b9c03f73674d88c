/*
 * Empty class with no fields or methods.
 */
package com.miraro.chatbot.fragments;

public class MainFragment  {

}
