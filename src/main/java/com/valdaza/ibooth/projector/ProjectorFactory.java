/*
 * Builds the projector connection named by the configured projector type. The trimmed name is
 * matched case-insensitively against known models, each giving a new, unstarted
 * ProjectorConnection subclass. "none", an empty name or an unknown name gives null.
 */
package com.valdaza.ibooth.projector;

import com.valdaza.ibooth.Config;
import com.integpg.janoslib.logger.AppLog;

public class ProjectorFactory {

   public static ProjectorConnection getDevice() {
      ProjectorConnection projector = null;

      String projectorType = Config.getProjectorType().trim();
      ProjectorConnection.LOG.info(String.format("get the projector connection object for %s", projectorType));
      // "none" is matched case-sensitively, so "None" reaches the unknown branch and logs an
      // error.
      if (!"none".equals(projectorType) && !"".equals(projectorType)) {
         if ("Barco DP4K-BLP".equalsIgnoreCase(projectorType)) {
            projector = new DP4KBLPProjector();
         } else if ("Barco Series 4".equalsIgnoreCase(projectorType)) {
            projector = new BarcoSeries4Projector();
         } else if ("Christie CP4230".equalsIgnoreCase(projectorType) || "Christie Xenon".equalsIgnoreCase(projectorType)) {
            // Both Christie names share this one class.
            projector = new ChristieXenonProjector();
         } else if ("Christie RGB".equalsIgnoreCase(projectorType)) {
            projector = new ChristieRGBProjector();
         } else {
            AppLog.error("unknonwn projector type");
            ProjectorConnection.LOG.error("unknonwn projector type: " + projectorType);
         }
      } // if not none
      // Callers must handle null.
      return projector;
   }
}
