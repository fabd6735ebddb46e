/*
 * Mutable 3D float vector whose operations change this instance in place rather than returning new
 * vectors.
 */
package photo.view.hd.gallery.tool;

public final class Vector3 {
    public float x, y, z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

 public void copyFrom(Vector3 o) {
  this.x = o.x;
  this.y = o.y;
  this.z = o.z;
 }

 public void add(Vector3 o) {
  x += o.x;
  y += o.y;
  z += o.z;
 }

 public void subtract(Vector3 o) {
  x -= o.x;
  y -= o.y;
  z -= o.z;
 }

 /**
  * Compares with float ==, so a NaN component never matches and 0.0f matches -0.0f.
  */
 public boolean isEqualTo(Vector3 o) {
  return (x == o.x && y == o.y && z == o.z);
 }

 @Override
 public String toString() {
  return new String("(" + x + ", " + y + ", " + z + ")");
 }
}
