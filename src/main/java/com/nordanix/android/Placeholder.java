/*
 * Empty package-private class with no members or behaviour.
 */
package com.nordanix.android;

class Placeholder {}
