/**
 * The app's tests and start example run with real pixels, on one shared configuration.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.renvonia.ikok;

import org.robolectric.annotation.GraphicsMode;
