/*
 * Tags a FinalUserWorkItem; its no-argument constructor leaves the type at Last.
 */
package com.oblarix.proud;

enum FinalUserWorkItemType
{
	LocalEvent,
	RMI,
	UserMessage,
	Last,
}
