package com.belnevio.fm.ui.screens

// Key function that assigns no key to any item
private object NullItemKey : (Any?) -> Any? by ({ null })
