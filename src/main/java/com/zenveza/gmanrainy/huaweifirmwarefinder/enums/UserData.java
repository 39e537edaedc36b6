package com.zenveza.gmanrainy.huaweifirmwarefinder.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * One list for the whole process, shared by every screen.
 */
public class UserData {
    /**
     * The known models, filled by MainActivity from the models list link.
     */
    public static final List<String> modelsList = new ArrayList<>();
}
