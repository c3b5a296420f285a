-- Sample data for the server stand-in: one device and the polls assigned to it.

INSERT INTO people (id, full_name) VALUES (1, 'María Fernanda López');
INSERT INTO devices (id, serial, people_id) VALUES (1, 'SERIAL-0001', 1);

INSERT INTO polls (id, description, introduction, modified) VALUES
  (1, 'Censo de hogares', '<p>Preguntas sobre la vivienda y sus servicios.</p>', 1765000000000),
  (2, 'Transporte', '<p>Cómo se desplaza cada día.</p>', 1765100000000),
  (3, 'Registro de visita', '<p>Sin preguntas por ahora.</p>', 1765200000000);
INSERT INTO poll_devices (poll_id, device_id) VALUES (1, 1), (2, 1), (3, 1);

-- Censo: "Si" on question 101 jumps to 103, skipping the rent question.
INSERT INTO questions (id, poll_id, parent_id, child_id, constraint_id, questiontype_id, description, required, modified) VALUES
  (101, 1, 0, 102, 0, 2, '¿La vivienda es propia?', 1, 1765000000000),
  (102, 1, 101, 103, 1, 1, '¿Cuánto paga de alquiler al mes?', 1, 1765000000000),
  (103, 1, 102, 104, 0, 3, '¿Con qué servicios cuenta?', 0, 1765000000000),
  (104, 1, 103, 0, 0, 1, 'Comentarios', 0, 1765000000000),
  (201, 2, 0, 202, 0, 2, '¿Qué medio usa para ir al trabajo?', 1, 1765100000000),
  (202, 2, 201, 0, 1, 1, '¿Cuántos minutos tarda?', 0, 1765100000000);

INSERT INTO answers (id, question_id, description, answer, hasaction, action_question_id, modified) VALUES
  (1001, 101, 'Si', '1', 1, 103, 1765000000000),
  (1002, 101, 'No', '2', 0, 0, 1765000000000),
  (1003, 102, 'Monto', '', 0, 0, 1765000000000),
  (1004, 103, 'Agua', 'agua', 0, 0, 1765000000000),
  (1005, 103, 'Luz', 'luz', 0, 0, 1765000000000),
  (1006, 103, 'Internet', 'internet', 0, 0, 1765000000000),
  (1007, 104, 'Comentario', '', 0, 0, 1765000000000),
  (2001, 201, 'Autobús', '1', 0, 0, 1765100000000),
  (2002, 201, 'Bicicleta', '2', 0, 0, 1765100000000),
  (2003, 202, 'Minutos', '', 0, 0, 1765100000000);
