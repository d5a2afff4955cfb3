// Plain stand-in for the Dravivo runtime host: starts the module as the runtime would and runs one
// microflow of the model. Arguments: model file, data file, output folder, microflow, variable=object id…
package com.dravivo.example

import com.dravivo.basis.component.MxRuntime
import com.dravivo.basis.event.EventConstants
import com.dravivo.documentexporter.DocumentGenerator
import com.dravivo.logging.LogManager
import org.osgi.service.event.Event

import java.io.File
import java.nio.file.Files

object ExampleStart {
  def main(args: Array[String]): Unit = {
    val Array(modelFile, dataFile, outputFolder, microflow, arguments @ _*) = args
    val runtime = new MxRuntime
    val generator = new DocumentGenerator(runtime, new LogManager)
    runtime.getModelProjectStore.load(new File(modelFile))
    val core = runtime.getMainComponent.core
    core.load(new File(dataFile))
    generator.handleEvent(new Event(EventConstants.ModelLoadedTopic, java.util.Map.of[String, AnyRef]()))
    val context = core.createSystemContext
    val call = core.microflowCall(microflow)
    for (Array(variable, id) <- arguments.map(_.split("=", 2)))
      call.withParam(variable, core.retrieveId(context, core.createDravivoIdentifier(id.toLong)))
    call.execute(context)
    Files.createDirectories(new File(outputFolder).toPath)
    for (fileDocument <- core.storedFileDocuments) {
      val file = new File(outputFolder, String.valueOf(fileDocument.getValue(context, "Name")))
      Files.copy(core.getFileDocumentContent(context, fileDocument), file.toPath, java.nio.file.StandardCopyOption.REPLACE_EXISTING)
      println("wrote " + file)
    }
  }
}
