/*
 * Callback contract taking a message and a back-stack flag to open a screen.
 */
package com.nornevio.superheroskinsminecraft.interfaces;

public interface NavigationListener {
    void openScreen(String message, boolean addToBackStack);
}
