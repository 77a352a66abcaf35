/*
 * Collects the scene elements of the config's scenes element into a list; inline means each scene
 * sits directly under scenes, with no wrapping list element.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The scenes element: its scene children.
 */
@Root(name = "scenes", strict = false)
public class Scenes {
    @ElementList(entry = "scene", inline = true, required = false)
    List<Scene> sceneList = new ArrayList<>();

    public List<Scene> getSceneList() {
        return sceneList;
    }
}
