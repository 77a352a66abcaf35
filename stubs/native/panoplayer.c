/* placeholder */ const char placeholder_panoplayer[] = "";
