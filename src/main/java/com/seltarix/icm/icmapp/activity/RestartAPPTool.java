/*
 * An empty class with no fields or methods.
 */
package com.seltarix.icm.icmapp.activity;

public class RestartAPPTool {
}
