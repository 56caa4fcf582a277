// Stand-in for the OpenFeint SDK's achievement-unlock callback type (the game passes null).
package com.openfeint.api.a;

public abstract class aa
{
}
