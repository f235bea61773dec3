package com.logger.log;

/**
 * The same logging as AppLogger, under the name some classes call.
 */
public class Log extends AppLogger {
}
