/*
 * An empty class with no fields or methods.
 */
package com.mimenix.ai_core.tts;

public class TTSConstans {
}
