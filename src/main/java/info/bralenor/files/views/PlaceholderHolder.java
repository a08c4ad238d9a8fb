/*
 * Package-private class with only an empty constructor and no members.
 */
package info.bralenor.files.views;

class PlaceholderHolder {
  PlaceholderHolder() {
  }
}
