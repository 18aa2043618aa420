/*
 * Ranks log severities from VERBOSE (1) to ERROR (5); isEnabled(x) is true when x ranks at or
 * above this level.
 */
package com.nornezo.module.log;

public enum LogLevel {
    VERBOSE(1),
    DEBUG(2),
    INFO(3),
    WARNING(4),
    ERROR(5);
    
    private int level;
    
    LogLevel(int lvl) {
        level = lvl;
    }
    
    public boolean isEnabled(LogLevel logLevel) {
        if (this.level <= logLevel.level) {
            return true;
        }
        
        return false;
    }
}
