/*
 * Lists the compression choices: none, or Zip compression.
 */
package com.oblarix.proud;

public enum CompressMode {

	None,

	Zip,

}
