/*
 * Event that wraps the scene list; LanSceneFragment takes it as a sticky post and keeps only
 * scenes whose sce_yxbz is "1".
 */
package com.example.smarthome.lan.evens;

import com.example.smarthome.lan.entity.LanScene;

import java.util.List;

public class SceneListEven {
    private List<LanScene> sceneList;

    public SceneListEven(List<LanScene> sceneList) {
        this.sceneList = sceneList;
    }

    public List<LanScene> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<LanScene> sceneList) {
        this.sceneList = sceneList;
    }
}
