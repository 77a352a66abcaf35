/* placeholder */ const char placeholder_m1player[] = "";
