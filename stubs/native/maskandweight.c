/* placeholder */ const char placeholder_maskandweight[] = "";
