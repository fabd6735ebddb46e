/*
 * Serializable holder for one video's name, duration and path. Equality and hashing use only the
 * id field, so two instances with the same id are equal whatever their paths.
 */
package com.prisario.photoeditor.videoeditor;

import java.io.Serializable;

public class Video implements Serializable {
    private int id ;
    private String name;
    private int duration;
    private long size;
    private String path;

    public String getName() {
        return name;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if(obj == null)
            return false;

        // Classes are compared exactly rather than with instanceof, so an instance of a subclass
        // never equals a plain Video.
        if(getClass() != obj.getClass())
            return false;

        Video other = (Video) obj;

        return id == other.id;
    }

    @Override
    public int hashCode() {
        // Returning the id itself keeps hashCode consistent with equals, which compares only ids.
        return id;
    }

    @Override
    public String toString() {
        return "Video{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", path='" + path + '}';
    }
}
