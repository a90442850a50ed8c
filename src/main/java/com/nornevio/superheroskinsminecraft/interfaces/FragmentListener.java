/*
 * Callback contract taking a message, back-stack flag, screen id and subcategories.
 */
package com.nornevio.superheroskinsminecraft.interfaces;

public interface FragmentListener {
    void changeFragment(String message, boolean addToBackStack, String screenId, String subCategories);
}
