package com.example.punch.clock.bean;

/**
 * Crash entry of the crash-log upload; SenderService creates it empty (the file path is not read).
 */
public class CrashInfo {
}
