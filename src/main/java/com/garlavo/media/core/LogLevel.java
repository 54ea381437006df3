/*
 * Bit flags for log levels, each tested by bitwise AND against a mask.
 */
package com.garlavo.media.core;

class LogLevel {
    final static int None    = 0x00;
    final static int Debug   = 0x01;
    final static int Warning = 0x02;
    final static int Error   = 0x04;
    final static int All     = 0xFF;
    final static int Any     = 0x10;
}
