package com.sqwan.msdk.api;

/**
 * Stand-in for the platform SDK's app settings (see SQwanCore); the game names the type only.
 */
public class SQAppConfig {
}
