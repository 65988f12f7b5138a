package shape;

import model.ShapeData;

/** Defines an object that can modify path objects in some way. */
public interface PathModifier extends Content {
  /**
   * Given a shape, returns the shape to use after this modifier's change.
   */
  ShapeData modifyPath(ShapeData path);
}
