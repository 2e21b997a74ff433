/*
 * Empty package-private class with only a no-argument constructor and no members.
 */
package com.tordabex.products.edit;

class Placeholder {
	Placeholder() {
	}
}
